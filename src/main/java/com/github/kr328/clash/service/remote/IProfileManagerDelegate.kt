/*
 * Serves the profile manager interface over Android Binder. Each incoming transaction is matched
 * by its code, and its arguments are read from the data parcel in a fixed order. The call then
 * goes to the wrapped manager through this class's own suspend methods. Results are written to the
 * reply parcel inside the block passed to suspendTransaction, after writeNoException. The
 * descriptor, the transaction codes and the field order within each parcel form the wire contract
 * with the calling side.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.kaidl.suspendTransaction
import java.util.UUID

/**
 * As both a Binder and an IProfileManager, one instance can be handed out as the remote object
 * while its methods delegate to manager; the class is open, so subclasses may override them.
 */
open class IProfileManagerDelegate(private val manager: IProfileManager) :
    Binder(), IProfileManager {
    /**
     * Returns the same descriptor that every branch checks with enforceInterface, so both must
     * come from DESCRIPTOR.
     */
    override fun getInterfaceDescriptor(): String {
        return DESCRIPTOR
    }

    /**
     * Returns true for each known code that arrives with a reply parcel and false for a known code
     * without one; unknown codes go to Binder.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            TRANSACTION_create -> {
                // Every method here produces a reply, even those returning Unit, so a call without
                // a reply parcel is refused rather than run.
                if (null == reply) {
                    return false
                }
                // Checks the interface token the caller wrote first; a mismatch throws before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR)
                // The type travels as its ordinal, so reordering Profile.Type entries changes its
                // meaning on the wire. For example, 0 maps to the first declared entry, and an
                // out-of-range value throws ArrayIndexOutOfBoundsException.
                val type = Profile.Type.values()[data.readInt()]
                // A null string fails the !! check and throws NullPointerException, so callers
                // must always send both name and source.
                val name = data.readString()!!
                val source = data.readString()!!
                // Arguments are read before this call; only the manager call and the writing of
                // the reply happen inside the block given to suspendTransaction.
                data.suspendTransaction(reply) {
                    val _result = create(type, name, source)
                    it.writeNoException()
                    it.writeSerializable(_result)
                }
                return true
            }
            TRANSACTION_clone -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                // The UUID is sent as a Java Serializable; any other object in that slot makes the
                // cast throw ClassCastException.
                val uuid = data.readSerializable() as UUID
                data.suspendTransaction(reply) {
                    val _result = clone(uuid)
                    it.writeNoException()
                    it.writeSerializable(_result)
                }
                return true
            }
            TRANSACTION_commit -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                // A nonzero flag means an observer binder follows. Zero means nothing more is read
                // and commit receives null.
                val observer = if (0 != data.readInt()) {
                    data.readStrongBinder().unwrap(IFetchObserver::class)
                } else {
                    null
                }
                data.suspendTransaction(reply) {
                    commit(uuid, observer)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_release -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                data.suspendTransaction(reply) {
                    release(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_delete -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                data.suspendTransaction(reply) {
                    delete(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_patch -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                val name = data.readString()!!
                val source = data.readString()!!
                // The interval is read as a 64-bit long after the two strings, matching the order
                // the caller writes them.
                val interval = data.readLong()
                data.suspendTransaction(reply) {
                    patch(uuid, name, source, interval)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_update -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                data.suspendTransaction(reply) {
                    update(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_queryByUUID -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                val uuid = data.readSerializable() as UUID
                data.suspendTransaction(reply) {
                    val _result = queryByUUID(uuid)
                    it.writeNoException()
                    // A nullable result is preceded by a presence flag: 1 followed by the
                    // profile's parcelled fields, or 0 alone when there is no profile.
                    if (null != _result) {
                        it.writeInt(1)
                        _result.writeToParcel(it, 0)
                    } else {
                        it.writeInt(0)
                    }
                }
                return true
            }
            TRANSACTION_queryAll -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                data.suspendTransaction(reply) {
                    val _result = queryAll()
                    it.writeNoException()
                    // The list is written as its count followed by each profile in order, so an
                    // empty list is the value 0 with nothing after it.
                    it.writeInt(_result.size)
                    _result.forEach { item ->
                        item.writeToParcel(it, 0)
                    }
                }
                return true
            }
            TRANSACTION_queryActive -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                data.suspendTransaction(reply) {
                    val _result = queryActive()
                    it.writeNoException()
                    if (null != _result) {
                        it.writeInt(1)
                        _result.writeToParcel(it, 0)
                    } else {
                        it.writeInt(0)
                    }
                }
                return true
            }
            TRANSACTION_setActive -> {
                if (null == reply) {
                    return false
                }
                data.enforceInterface(DESCRIPTOR)
                // The profile is read with no presence flag, so the caller must always send a full
                // profile here.
                val profile = Profile.CREATOR.createFromParcel(data)
                data.suspendTransaction(reply) {
                    setActive(profile)
                    it.writeNoException()
                }
                return true
            }
        }
        // Binder answers system codes such as the interface query and returns false for the rest.
        return super.onTransact(code, data, reply, flags)
    }

    /**
     * Each override passes its arguments straight to manager and returns its result unchanged, so
     * onTransact behaves as manager does unless a subclass overrides a method.
     */
    override suspend fun clone(uuid: UUID): UUID {
        return manager.clone(uuid)
    }

    override suspend fun commit(uuid: UUID, observer: IFetchObserver?) {
        return manager.commit(uuid, observer)
    }

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID {
        return manager.create(type, name, source)
    }

    override suspend fun delete(uuid: UUID) {
        return manager.delete(uuid)
    }

    override suspend fun patch(
        uuid: UUID,
        name: String,
        source: String,
        interval: Long
    ) {
        return manager.patch(uuid, name, source, interval)
    }

    override suspend fun queryActive(): Profile? {
        return manager.queryActive()
    }

    override suspend fun queryAll(): List<Profile> {
        return manager.queryAll()
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? {
        return manager.queryByUUID(uuid)
    }

    override suspend fun release(uuid: UUID) {
        return manager.release(uuid)
    }

    override suspend fun setActive(profile: Profile) {
        return manager.setActive(profile)
    }

    override suspend fun update(uuid: UUID) {
        return manager.update(uuid)
    }

    companion object {
        /**
         * Each caller writes this as the interface token and each branch checks it, so changing it
         * breaks every existing caller.
         */
        val DESCRIPTOR = "com.github.kr328.clash.service.remote.IProfileManager"

        /**
         * The codes count up from FIRST_CALL_TRANSACTION in declaration order. Inserting or
         * reordering an entry shifts every later code, and the calling side must use the same
         * numbers.
         */
        val TRANSACTION_create = IBinder.FIRST_CALL_TRANSACTION + 0 // 1

        val TRANSACTION_clone = IBinder.FIRST_CALL_TRANSACTION + 1 // 2

        val TRANSACTION_commit = IBinder.FIRST_CALL_TRANSACTION + 2 // 3

        val TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 3 // 4

        val TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 4 // 5

        val TRANSACTION_patch = IBinder.FIRST_CALL_TRANSACTION + 5 // 6

        val TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 6 // 7

        val TRANSACTION_queryByUUID = IBinder.FIRST_CALL_TRANSACTION + 7 // 8

        val TRANSACTION_queryAll = IBinder.FIRST_CALL_TRANSACTION + 8 // 9

        val TRANSACTION_queryActive = IBinder.FIRST_CALL_TRANSACTION + 9 // 10

        val TRANSACTION_setActive = IBinder.FIRST_CALL_TRANSACTION + 10 // 11

    }
}
