package io.elements.pay.components

import org.json.JSONObject

/**
 * What an action component hands back: the details to send to the payments API.
 */
class ActionComponentData(val details: JSONObject?)
