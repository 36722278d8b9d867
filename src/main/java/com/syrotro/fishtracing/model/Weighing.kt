package com.syrotro.fishtracing.model

/**
 * One weighing from the scale, waiting in the queue until a box is placed with it.
 *
 * @property time The moment of the weighing in epoch seconds
 * @property species The three-character species code sent by the scale
 * @property weight The weight in grams
 */
data class Weighing(
    val time: Long,
    val species: String,
    val weight: Int
)
