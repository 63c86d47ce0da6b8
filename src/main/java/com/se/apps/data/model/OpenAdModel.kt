/*
 * Declares no members of its own beyond what BaseModel provides.
 */
package com.se.apps.data.model

class OpenAdModel : BaseModel()
