package io.elements.pay.actions.driver

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import io.elements.pay.api.Environment
import io.elements.pay.api.client.ElementsApiClient
import io.elements.pay.api.client.ElementsApiClientConfiguration
import io.elements.pay.api.request.PaymentsSetupRequest
import io.elements.pay.api.response.PaymentsSetupResponse
import io.elements.pay.components.ActionComponentData
import io.elements.pay.components.ComponentError
import io.elements.pay.components.model.payments.request.GenericPaymentMethod
import io.elements.pay.components.model.payments.request.PaymentMethodDetails
import io.elements.pay.components.model.payments.response.Action
import io.elements.pay.components.redirect.RedirectComponent
import io.elements.pay.components.redirect.RedirectConfiguration
import io.elements.pay.log.LogUtil
import io.elements.pay.log.Logger
import io.elements.pay.model.PaymentsSetupModel
import io.elements.pay.model.public_.ApiResultCallback
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

private const val paypalId = "paypal"
private const val kakaoPayId = "kakao_pay"

/**
 * The ElementsActionDriver runs payment setup flows, such as PayPal and KakaoPay,
 * whose returned actions are handled through a redirect component.
 */
class ElementsActionDriver(
    val activity: FragmentActivity,
    val environment: Environment,
    val actionCompletionListener: WeakReference<ElementsActionCompletionListener>,
    private val apiClient: ElementsApiClient = ElementsApiClient(
        ElementsApiClientConfiguration(
            environment,
        )
    ),
): Observer<ActionComponentData?> {
    interface ElementsActionCompletionListener {
        /**
         * The action has been completed.
         *
         * @param chargeToken The charge token to use for the `charge` request
         */
        fun elementsActionSucceeded(chargeToken: String?)

        /**
         * The action failed due to an error.
         *
         * @param error The error that caused the action failure.
         */
        fun elementsActionFailed(error: Exception)
    }

    @JvmSynthetic
    internal val redirectComponent: RedirectComponent = RedirectComponent.PROVIDER
        .get(
            activity,
            activity.application,
            RedirectConfiguration.Builder(activity, environment).build()
        )

    @JvmSynthetic
    private val workContext: CoroutineContext = Dispatchers.IO


    private val returnURL: String

    /**
     * The environment is stored statically so that the static handleRedirectResponse can build a
     * matching redirect configuration; until a driver is constructed it stays UNKNOWN.
     */
    init {
        returnURL = RedirectComponent.getReturnUrl(activity)

        // remember the environment for static redirect handling
        Companion.environment = environment

        @Suppress("NestedBlockDepth")
        // make sure the redirect component is usable
        redirectComponent.apply {
            // Values are cleared before this driver starts observing the component.
            clearValues()

            // observe the return action
            observe(activity, this@ElementsActionDriver)

            // observe error
            observeErrors(activity, Observer { e ->
                actionCompletionListener.get()?.let {
                    // Component errors are surfaced to the listener as
                    // ElementsActionDriverException carrying only the error message.
                    it.elementsActionFailed(
                        ElementsActionDriverException(e.errorMessage)
                    )
                }
            })
        }
    }

    @JvmSynthetic
    private fun handlePaymentsSetup(activity: FragmentActivity, dataJSON: JSONObject?, encodedToken: String?) {
        // A null body is sent as an empty JSON object.
        val request: PaymentsSetupRequest =
            PaymentsSetupRequest(dataJSON ?: JSONObject(), PaymentsSetupModel(returnURL, returnURL), encodedToken)
        apiClient.performPaymentsSetup(request, object : ApiResultCallback<PaymentsSetupResponse> {
            override fun onSuccess(result: PaymentsSetupResponse) {
                // An action means another redirect step is needed; the flow then continues in
                // onChanged instead of finishing here.
                if (result.action != null) {
                    val action: Action = Action.SERIALIZER.deserialize(
                        JSONObject(result.action)
                    )
                    redirectComponent.handleAction(activity, action)
                } else {
                    // The listener is held weakly, so if it has been collected the result is
                    // dropped without notice.
                    actionCompletionListener.get()?.let {
                        // The charge token is forwarded as-is and may be null.
                        it.elementsActionSucceeded(result.chargeToken)
                    }
                }
            }

            override fun onError(e: Exception) {
                // Failures are logged and reported to the listener; no retry is attempted.
                Logger.e(TAG, "Error when peform payments setup", e)
                actionCompletionListener.get()?.let {
                    it.elementsActionFailed(e)
                }
            }
        })
    }

    /**
     * Request a PayPal payment setup flow
     */
    fun requestPaypalSetup(
    ) {
        // The first setup call carries only the payment method and no encoded token.
        val genericPaymentMethod = GenericPaymentMethod(paypalId)
        val serializedData =
            PaymentMethodDetails.SERIALIZER.serialize(genericPaymentMethod)

        handlePaymentsSetup(activity, serializedData, null)
    }


    /**
     * Request a KakaoPay payment setup flow
     */
    fun requestKakaoPaySetup(
    ) {
        val genericPaymentMethod = GenericPaymentMethod(kakaoPayId)
        val serializedData =
            PaymentMethodDetails.SERIALIZER.serialize(genericPaymentMethod)

        handlePaymentsSetup(activity, serializedData, null)
    }

    /**
     * Hands off handling the result of a redirect response, such as from PayPal.
     *
     * @param data the redirect URI containing parameters to be parsed.
     */
    fun handleRedirectResponse(
        data: Uri
    ) {
        redirectComponent.handleRedirectResponse(data)
    }

    /**
     * Each redirect result re-enters setup with the result's "return_url" as the encoded token and
     * an empty body, so setup runs again until a response arrives without an action.
     */
    override fun onChanged(componentData: ActionComponentData?) {
        // Request the payment method setup
        componentData?.details?.optString("return_url")?.let {
            handlePaymentsSetup(activity, JSONObject(), it)
        }
    }

    companion object {
        val TAG: String = LogUtil.getTag()

        var environment: Environment = Environment.UNKNOWN

        /**
         * Hands off handling the result of a redirect response, such as from PayPal.
         *
         * @param activity the activity the redirect component is bound to.
         * @param data     the redirect URI containing parameters to be parsed.
         */
        @JvmStatic
        fun handleRedirectResponse(
            activity: FragmentActivity,
            data: Uri
        ) {
            // Builds the configuration from the stored environment, so it reflects the most
            // recently constructed driver.
            RedirectComponent.PROVIDER
                .get(
                    activity,
                    activity.application,
                    RedirectConfiguration.Builder(activity, environment).build()
                )
                .handleRedirectResponse(data)
        }
    }
}
