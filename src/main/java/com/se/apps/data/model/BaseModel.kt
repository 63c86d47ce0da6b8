package com.se.apps.data.model

/**
 * Root of the app's data models, which Gson writes and reads field by field.
 */
open class BaseModel
