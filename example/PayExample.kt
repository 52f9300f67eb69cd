/*
 * The library's example: the host's part of a PayPal setup, the real driver doing the rest.
 * An activity under Robolectric, the stand-in payments API, and the browser's step done by
 * following the URL. Run with: mvn -B test -Pexample
 */
import androidx.fragment.app.FragmentActivity
import io.elements.pay.actions.driver.ElementsActionDriver
import io.elements.pay.api.Environment
import io.elements.pay.awaitMain
import io.elements.pay.followRedirect
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PaymentsApiStub
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PayExample {
    @Test
    fun run() = PaymentsApiStub().use { api ->
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var outcome: String? = null
        val listener = object : ElementsActionDriver.ElementsActionCompletionListener {
            override fun elementsActionSucceeded(chargeToken: String?) { outcome = "charge token: $chargeToken" }
            override fun elementsActionFailed(error: Exception) { outcome = "failed: $error" }
        }
        val driver = ElementsActionDriver(activity, Environment(api.baseUrl), WeakReference(listener))

        println("requested PayPal setup from ${api.baseUrl}")
        driver.requestPaypalSetup()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val url = shadowOf(activity).nextStartedActivity.dataString!!
        println("browser opens $url")
        val redirect = followRedirect(url)
        println("browser is sent back to $redirect")
        driver.handleRedirectResponse(redirect)
        awaitMain { outcome != null }
        println(outcome)
    }
}
