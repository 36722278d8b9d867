/*
 * Declares a class with no constructor parameters, fields or methods.
 */
package com.syrotro.fishtracing.logic

class SyncLogic
