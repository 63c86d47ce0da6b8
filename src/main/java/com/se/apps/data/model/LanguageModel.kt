/*
 * A language entry: its id, code, display name and selection flag.
 */
package com.se.apps.data.model

class LanguageModel : BaseModel() {

    var languageId = 0
    var languageCode: String? = null
    var languageName: String? = null
    var selected = false
}
