package com.syrotro.fishtracing.model

import com.syrotro.fishtracing.util.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Each Box built without an explicit id gets a fresh random UUID, so two otherwise identical
 * default boxes differ in id and are not equal.
 */
@Serializable
data class Box (
    @Serializable(with = UUIDSerializer::class)
    var id: UUID = UUID.randomUUID(),
    var time: Long = 0,
    var hold: Int = 0,
    var column: Int = 0,
    var row: Int = 0,
    var depth: Int = 0,
    var code: String = "",
    var species: String = "",
    var weight: Int = 0,
    var meta: String = "",
    var lat: Float? = null,
    var lon: Float? = null,
    var satCount: Int = 0,
    var validGNSS: Boolean = false,
    @Serializable(with = SyncState.SyncStateSerializer::class)
    var syncState: SyncState = SyncState.UNSYNCED_BLEUBOX,
    var deleted: Long = 0,
    var unloaded: Long = 0,
    var legalCatchSize: Boolean = true
) {
    companion object {
        const val SPECIES_ICE = "000"
    }

    /**
     * Sync state of a box.
     */
    enum class SyncState(val code: Int) {
        /**
         * The box is not yet synchronized to a BleuBox card or the cloud.
         */
        UNSYNCED_BLEUBOX(0),

        /**
         * The box is synchronized to a BleuBox card, but not yet to the cloud.
         */
        SYNCED_BLEUBOX(1),

        /**
         * The box is synchronized to a BleuBox card and the cloud.
         */
        SYNCED_CLOUD(2);

        companion object {
            /**
             * Get the sync state from its code, defaulting to UNSYNCED_BLEUBOX.
             */
            fun fromCode(code: Int?): SyncState {
                // A null code, or one matching no entry such as 7, finds nothing and falls back to
                // UNSYNCED_BLEUBOX.
                return entries.firstOrNull { code != null && it.code == code } ?: UNSYNCED_BLEUBOX
            }
        }

        /**
         * Serializer for the Box.SyncState enum, encoded as a boolean
         * telling whether the box is synced to the cloud.
         */
        object SyncStateSerializer : KSerializer<SyncState> {
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor("SyncState", PrimitiveKind.BOOLEAN)

            /**
             * Only SYNCED_CLOUD writes true; UNSYNCED_BLEUBOX and SYNCED_BLEUBOX both write false,
             * so the two cannot be told apart once encoded.
             */
            override fun serialize(encoder: Encoder, value: SyncState) {
                encoder.encodeBoolean(value == SyncState.SYNCED_CLOUD)
            }

            /**
             * false decodes to SYNCED_BLEUBOX, never UNSYNCED_BLEUBOX, so a box written as
             * UNSYNCED_BLEUBOX reads back as SYNCED_BLEUBOX.
             */
            override fun deserialize(decoder: Decoder): SyncState {
                return if (decoder.decodeBoolean()) {
                    SyncState.SYNCED_CLOUD
                } else {
                    SyncState.SYNCED_BLEUBOX
                }
            }
        }
    }
}
