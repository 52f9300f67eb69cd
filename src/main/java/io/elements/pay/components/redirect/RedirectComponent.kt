/*
 * Starts the browser for a redirect action and turns the URL the browser comes back on into JSON
 * details. Outcomes are reported on two LiveData streams that callers observe with a lifecycle
 * owner. Provider keys the instance to the FragmentActivity through ViewModelProvider, so later
 * get calls for that activity return the same object and its pending values. Failures are posted
 * as ComponentError rather than thrown.
 */
package io.elements.pay.components.redirect

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.elements.pay.components.ActionComponentData
import io.elements.pay.components.ComponentError
import io.elements.pay.components.model.payments.response.Action
import org.json.JSONObject

/**
 * Opens a redirect action in the browser and turns the redirect back into ActionComponentData.
 * One instance belongs to each activity.
 */
class RedirectComponent(application: Application, val configuration: RedirectConfiguration) :
    AndroidViewModel(application) {

    private val resultLiveData = MutableLiveData<ActionComponentData?>()
    private val errorLiveData = MutableLiveData<ComponentError?>()

    /**
     * Resets both streams so that a new observer is not handed a previous result or error again,
     * since LiveData replays its latest value.
     */
    fun clearValues() {
        resultLiveData.value = null
        errorLiveData.value = null
    }

    fun observe(lifecycleOwner: LifecycleOwner, observer: Observer<ActionComponentData?>) {
        resultLiveData.observe(lifecycleOwner, observer)
    }

    fun observeErrors(lifecycleOwner: LifecycleOwner, observer: Observer<ComponentError>) {
        // Null values, such as those written by clearValues, are not passed on, so the observer
        // only sees real errors.
        errorLiveData.observe(lifecycleOwner) { error -> error?.let { observer.onChanged(it) } }
    }

    fun handleAction(activity: Activity, action: Action) {
        try {
            // checkNotNull throws IllegalStateException when url is null, and startActivity throws
            // ActivityNotFoundException when nothing handles the intent; both are
            // RuntimeExceptions and are caught below.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(checkNotNull(action.url) { "no url" })))
        } catch (e: RuntimeException) { // no URL, or no activity that opens it
            errorLiveData.postValue(ComponentError("Cannot open ${action.type} action: ${e.message}"))
        }
    }

    fun handleRedirectResponse(data: Uri) {
        val details = JSONObject()
        data.queryParameterNames.forEach { details.put(it, data.getQueryParameter(it)) }
        // A redirect without a query leaves details empty and is reported as an error, not as a
        // result.
        if (details.length() == 0) {
            errorLiveData.postValue(ComponentError("Redirect response has no details: $data"))
        } else {
            resultLiveData.postValue(ActionComponentData(details))
        }
    }

    class Provider {
        fun get(activity: FragmentActivity, application: Application, configuration: RedirectConfiguration) =
            ViewModelProvider(activity, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    RedirectComponent(application, configuration) as T
            })[RedirectComponent::class.java]
    }

    companion object {
        @JvmField
        val PROVIDER = Provider()

        /**
         * The URL that the browser is sent back to, which the app's activity handles.
         */
        @JvmStatic
        fun getReturnUrl(context: Context): String = "elementspay://" + context.packageName
    }
}
