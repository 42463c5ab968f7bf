/*
 * Wraps a user's email in a Parcelable value so it can pass through Android parcels; writeToParcel
 * and createFromParcel must handle the same single string in the same order.
 */
package com.pritetia.mobile.companion.auth.pritetia.data

import android.os.Parcel
import android.os.Parcelable

data class Profile(
        val email: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
        }
    }

    class Creator : Parcelable.Creator<Profile> {
        override fun createFromParcel(source: Parcel): Profile = Profile(with(source) {
            // If the parcel holds a null string here, the non-null assertion throws instead of
            // building a Profile.
            readString()!!
        })

        override fun newArray(size: Int): Array<out Profile?> = arrayOfNulls(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Profile> = Creator()
    }
}
