/*
 * Drives ElementsActionDriver end to end against a PaymentsApiStub: the setup request, the browser
 * intent, the 302 back to the app's return URL, and the resumed call that should reach the
 * listener. JUnit makes a fresh instance for each test, so each test gets a new stub, activity and
 * driver, and stopStub frees the stub's port afterwards. Outcomes land in chargeToken and error,
 * which awaitMain polls.
 */
package io.elements.pay.actions.driver

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import io.elements.pay.api.Environment
import io.elements.pay.awaitMain
import io.elements.pay.components.model.payments.response.Action
import io.elements.pay.components.redirect.RedirectComponent
import io.elements.pay.followRedirect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.PaymentsApiStub
import java.io.IOException
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ElementsActionDriverTest {
    private val stub = PaymentsApiStub()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var chargeToken: String? = null
    private var error: Exception? = null
    private val listener = object : ElementsActionDriver.ElementsActionCompletionListener {
        override fun elementsActionSucceeded(chargeToken: String?) { this@ElementsActionDriverTest.chargeToken = chargeToken }
        override fun elementsActionFailed(error: Exception) { this@ElementsActionDriverTest.error = error }
    }
    private val driver = ElementsActionDriver(activity, Environment(stub.baseUrl), WeakReference(listener))

    @After
    fun stopStub() = stub.close()

    /** Requests setup, plays the browser's step on the intent that was started, and resumes. */
    private fun chargeTokenOf(requestSetup: () -> Unit, resume: (Uri) -> Unit): String {
        requestSetup()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The stub answers a setup request with a URL under /redirect/, so this shows that the
        // started URL came from its answer.
        assertTrue(browser.dataString!!.startsWith(stub.baseUrl + "/redirect/"))
        val redirect = followRedirect(browser.dataString!!)
        // The stub sends the browser to return_url with a return_url query added, so once the
        // query is cleared the result must equal the app's return URL.
        assertEquals(RedirectComponent.getReturnUrl(activity), redirect.buildUpon().clearQuery().build().toString())
        resume(redirect)
        awaitMain { chargeToken != null || error != null }
        // Rethrows a failure so the test reports its cause; awaitMain has already ensured that one
        // of the two was set.
        return chargeToken ?: throw error!!
    }

    @Test
    fun paypalSetupEndsInChargeToken() {
        // The stub derives the token as ct_, then the method type, then the hex of the first 12
        // bytes of a SHA-256 digest.
        assertTrue(chargeTokenOf(driver::requestPaypalSetup, driver::handleRedirectResponse).startsWith("ct_paypal_"))
    }

    @Test
    fun kakaoPaySetupEndsInChargeToken() {
        assertTrue(chargeTokenOf(driver::requestKakaoPaySetup, driver::handleRedirectResponse).startsWith("ct_kakao_pay_"))
    }

    @Test
    fun staticRedirectResumesTheActivitysDriver() {
        val token = chargeTokenOf(driver::requestPaypalSetup) { ElementsActionDriver.handleRedirectResponse(activity, it) }
        assertTrue(token.startsWith("ct_paypal_"))
    }

    @Test
    fun refusedSetupFailsAndIsLogged() {
        // The stub never issued forged, so the test expects resuming to end in the IOException
        // that a 400 answer raises, and expects it logged under TAG.
        driver.handleRedirectResponse(Uri.parse(RedirectComponent.getReturnUrl(activity) + "?return_url=forged"))
        awaitMain { error != null }
        assertTrue(error is IOException)
        assertTrue(ShadowLog.getLogsForTag(ElementsActionDriver.TAG).any { it.type == Log.ERROR && it.throwable == error })
    }

    @Test
    fun componentErrorsFailAsDriverException() {
        // With no query the details are empty, which RedirectComponent reports as an error.
        driver.handleRedirectResponse(Uri.parse(RedirectComponent.getReturnUrl(activity)))
        awaitMain { error != null }
        assertTrue(error is ElementsActionDriverException)

        // Cleared so that the second awaitMain waits for the new failure and not the first one.
        error = null
        // A null url makes handleAction post an error instead of starting an activity.
        driver.redirectComponent.handleAction(activity, Action("redirect", null))
        awaitMain { error != null }
        assertTrue(error is ElementsActionDriverException)
    }
}
