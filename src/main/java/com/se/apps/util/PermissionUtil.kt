/*
 * Declares an empty class with no members or behavior.
 */
package com.se.apps.util

class PermissionUtil
