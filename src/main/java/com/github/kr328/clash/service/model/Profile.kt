package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * A profile as the profile manager reports it. [imported]: its configuration was downloaded and
 * saved; [pending]: it has uncommitted edits (or was never committed). Traffic fields in bytes and
 * [expire] in ms come from the subscription's userinfo header (0 = unknown); [updatedAt] in ms;
 * [interval] is the auto-update interval in ms (0 = off).
 */
data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val active: Boolean,
    val interval: Long,
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
    val updatedAt: Long,
    val imported: Boolean,
    val pending: Boolean,
) : Parcelable {
    enum class Type {
        File, Url, External
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(uuid)
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeString(source)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(interval)
        parcel.writeLong(upload)
        parcel.writeLong(download)
        parcel.writeLong(total)
        parcel.writeLong(expire)
        parcel.writeLong(updatedAt)
        parcel.writeInt(if (imported) 1 else 0)
        parcel.writeInt(if (pending) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel): Profile {
                return Profile(
                    uuid = parcel.readSerializable() as UUID,
                    name = parcel.readString()!!,
                    type = Type.values()[parcel.readInt()],
                    source = parcel.readString()!!,
                    active = parcel.readInt() != 0,
                    interval = parcel.readLong(),
                    upload = parcel.readLong(),
                    download = parcel.readLong(),
                    total = parcel.readLong(),
                    expire = parcel.readLong(),
                    updatedAt = parcel.readLong(),
                    imported = parcel.readInt() != 0,
                    pending = parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
        }
    }
}
