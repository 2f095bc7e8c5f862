/*
 * Holds a user's token, login id, names, car number and area and business ids, with hand-written
 * Parcelable support; the write and read methods must keep the same field order.
 */
package com.solnovia.waterAffairs.model

import android.os.Parcel
import android.os.Parcelable

data class UserInfoModel(
    var token: String,
    var loginId: String,
    var workerName: String,
    var businessName: String? = null,
    var carNumber: String? = null,
    var areaId: Int,
    var businessId: Int
) : Parcelable {

    /**
     * Writes the fields in constructor order; the two nullable strings may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(loginId)
        parcel.writeString(workerName)
        parcel.writeString(businessName)
        parcel.writeString(carNumber)
        parcel.writeInt(areaId)
        parcel.writeInt(businessId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfoModel> {
        override fun createFromParcel(parcel: Parcel): UserInfoModel {
            return UserInfoModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserInfoModel?> {
            return arrayOfNulls(size)
        }
    }

}
