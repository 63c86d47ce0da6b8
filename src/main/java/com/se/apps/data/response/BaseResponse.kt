package com.se.apps.data.response

/**
 * Root of the responses that Gson fills from JSON.
 */
open class BaseResponse
