/*
 * Checks every serializer in a table of cases. JSON written by serialize must read back to an
 * equal model, and removing a required key must make deserialize throw
 * ModelSerializationException. Other tests pass models through a real Parcel with their CREATOR
 * and check the flattened type data and last4 of StripeCardParams. The fixture models nest, so the
 * VaultToken cases also exercise the ElementsToken, PspToken, PspAccount and ElementsCard code.
 */
package io.elements.pay.model

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.api.request.PaymentsSetupRequest
import io.elements.pay.api.response.PaymentsSetupResponse
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.model.public_.AddressParams
import io.elements.pay.model.public_.ElementsCard
import io.elements.pay.model.public_.ElementsCardParams
import io.elements.pay.model.public_.ElementsToken
import io.elements.pay.model.public_.PspAccount
import io.elements.pay.model.public_.PspCustomer
import io.elements.pay.model.public_.PspToken
import io.elements.pay.model.public_.StripeCardParams
import io.elements.pay.model.public_.StripeVaultToken
import io.elements.pay.model.public_.SupportedPspType
import io.elements.pay.model.public_.VaultToken
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelObjectTest {
    private val account = PspAccount(SupportedPspType.ADYEN, "acct_1")
    private val card = ElementsCard("card_1", "4242", 12, 2030, "visa", "fp")
    /**
     * Built from account and card, so this case runs their serializers as well as its own.
     */
    private val elementsToken = ElementsToken(listOf(PspToken(account, null, "psp_tok")), card)
    private val vaultToken = VaultToken(elementsToken, StripeVaultToken("tok_1", "card"))

    /** A model, its serializer and a required key (null where none is). */
    private class Case<T>(val model: T, val serializer: ModelObject.Serializer<T>, val requiredKey: String?)

    /**
     * requiredKey names a key that the serializer writes; cases with null get no missing-key
     * check.
     */
    private val cases = listOf(
        Case(PaymentsSetupRequest(JSONObject().put("type", "paypal"), PaymentsSetupModel("r", "c"), "et"),
            PaymentsSetupRequest.SERIALIZER, "config"),
        Case(PaymentsSetupResponse("""{"type":"redirect","url":"u"}""", null), PaymentsSetupResponse.SERIALIZER, null),
        Case(PaymentsSetupResponse(null, "ct"), PaymentsSetupResponse.SERIALIZER, null),
        Case(PaymentsSetupModel("r", "c"), PaymentsSetupModel.SERIALIZER, "cancel_url"),
        Case(ChargeData(100, "USD", null, FideliusToken("f", true), true, "cus", "d", "ref"), ChargeData.SERIALIZER, "amount"),
        Case(FideliusToken("f", false), FideliusToken.SERIALIZER, "should_vault"),
        Case(card, ElementsCard.SERIALIZER, "id"),
        Case(ElementsCardParams("4242424242424242", 12, 2030, null, "Ann"), ElementsCardParams.SERIALIZER, "pan"),
        Case(elementsToken, ElementsToken.SERIALIZER, "psp_tokens"),
        Case(account, PspAccount.SERIALIZER, "psp_type"),
        Case(PspCustomer(account, "cus"), PspCustomer.SERIALIZER, "psp_account"),
        Case(PspToken(account, "cus", "psp_tok"), PspToken.SERIALIZER, "token"),
        Case(StripeVaultToken("tok_1", null), StripeVaultToken.SERIALIZER, "id"),
        Case(vaultToken, VaultToken.SERIALIZER, null),
    )

    @Test
    fun jsonRoundTripAndMissingRequiredKey() {
        for (case in cases) roundTrip(case)
        // An action of {} is expected to be left out, so the only key written is token.
        assertEquals("""{"token":"ct"}""", PaymentsSetupResponse.SERIALIZER.serialize(PaymentsSetupResponse("{}", "ct")).toString())
    }

    private fun <T> roundTrip(case: Case<T>) {
        // Re-parsing the text means deserialize sees only what survives toString, not the objects
        // that serialize built.
        val json = case.serializer.serialize(case.model)
        // toString: PaymentsSetupRequest holds a JSONObject, which has no equals
        assertEquals(case.model.toString(), case.serializer.deserialize(JSONObject(json.toString())).toString())
        val key = case.requiredKey ?: return
        // Removes the key from the serialized object itself; the round trip above has already used
        // its text.
        json.remove(key)
        // Only ModelSerializationException is caught, so a different exception type, or no
        // exception at all, fails the test.
        try {
            case.serializer.deserialize(json)
            fail("${case.model} read without $key")
        } catch (expected: ModelSerializationException) {
        }
    }

    private fun <T : Parcelable> parcelRoundTrip(model: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            model.writeToParcel(parcel, 0)
            // Rewinds to the start, because writing leaves the position at the end of the data.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Returns the parcel to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun parcelRoundTripThroughCreator() {
        // Equality uses the models' equals, so every nested field must read back equal.
        assertEquals(vaultToken, parcelRoundTrip(vaultToken, VaultToken.CREATOR))
        assertEquals(FideliusToken("f", true), parcelRoundTrip(FideliusToken("f", true), FideliusToken.CREATOR))
        // unset expiry is left out of the JSON and must read back as null
        assertEquals(ElementsCard("card_2"), parcelRoundTrip(ElementsCard("card_2"), ElementsCard.CREATOR))
        // Only the card number is set, so the null fields must survive the trip as null.
        val params = ElementsCardParams("4242424242424242", null, null, null, null)
        assertEquals(params, parcelRoundTrip(params, ElementsCardParams.CREATOR))
    }

    @Test
    fun stripeCardParams() {
        val bare = StripeCardParams("4242424242424242", 12, 2030)
        // With only number and expiry, the unset optional fields are left out of the map.
        assertEquals(mapOf("number" to "4242424242424242", "exp_month" to 12, "exp_year" to 2030), bare.typeDataParams)
        assertEquals("4242", bare.last4)
        // A number shorter than four characters gives the whole number as last4.
        assertEquals("42", StripeCardParams("42", 1, 2030).last4)

        val full = StripeCardParams("4000056655665556", 1, 2031, "123", "Ann", AddressParams(line1 = "1 Main St", postalCode = "94107"), "usd")
        // AddressParams is flattened: line1 becomes address_line1 and postalCode becomes
        // address_zip, and its null fields add no keys.
        assertEquals(mapOf("number" to "4000056655665556", "exp_month" to 1, "exp_year" to 2031, "cvc" to "123", "name" to "Ann",
            "currency" to "usd", "address_line1" to "1 Main St", "address_zip" to "94107"), full.typeDataParams)
        // Fetches the static CREATOR field by reflection.
        @Suppress("UNCHECKED_CAST")
        val creator = StripeCardParams::class.java.getField("CREATOR").get(null) as Parcelable.Creator<StripeCardParams>
        assertEquals(full, parcelRoundTrip(full, creator))
    }
}
