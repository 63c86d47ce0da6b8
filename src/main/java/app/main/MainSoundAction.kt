/*
 * Turns a tap on a main-screen sound button into a call on the activity. By caseIndex, it either
 * passes a sound name to onSoundSelected or toggles the alarm. Every case returns Unit even though
 * the declared type is Any.
 */
package app.main

import android.view.View
import com.se.apps.ui.main.MainActivity

/**
 * Maps caseIndex to a sound name. Case 8 and any index above 12 toggle the alarm instead.
 */
class MainSoundAction(val activity: MainActivity, val caseIndex: Int) : (View) -> Any {
    override fun invoke(view: View): Any {
        // Index 8 is not a sound, so from 9 on the index is one more than the sound's zero-based
        // place among the twelve names. PreviewControlAction uses the same names but starts police
        // at 1. Its indexes therefore match these only from speaker (9) onward: aircraft is 7 here
        // and 8 there.
        when (caseIndex) {
            0 -> {
                activity.onSoundSelected("police")
                return Unit
            }

            1 -> {
                activity.onSoundSelected("alarm")
                return Unit
            }

            2 -> {
                activity.onSoundSelected("buzz")
                return Unit
            }

            3 -> {
                activity.onSoundSelected("dog")
                return Unit
            }

            4 -> {
                activity.onSoundSelected("clock")
                return Unit
            }

            5 -> {
                activity.onSoundSelected("yahoo")
                return Unit
            }

            6 -> {
                activity.onSoundSelected("broken")
                return Unit
            }

            7 -> {
                activity.onSoundSelected("aircraft")
                return Unit
            }

            8 -> {
                activity.toggleAlarm()
                return Unit
            }

            9 -> {
                activity.onSoundSelected("speaker")
                return Unit
            }

            10 -> {
                activity.onSoundSelected("beep")
                return Unit
            }

            11 -> {
                activity.onSoundSelected("thunder")
                return Unit
            }

            12 -> {
                activity.onSoundSelected("game")
                return Unit
            }

            else -> {
                activity.toggleAlarm()
                return Unit
            }
        }
    }
}
