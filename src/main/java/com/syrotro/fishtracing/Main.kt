/*
 * Sets up the app's process-wide objects when the application starts. The database and its two
 * data-access objects are built as the Application is constructed. In onCreate, both schemas are
 * migrated, then the barcode broadcast receiver is registered, and then the weighing, box and sync
 * controllers are created in order. The box controller is built before the sync controller because
 * the sync controller is given it and starts its background loop right away.
 */
package com.syrotro.fishtracing

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.util.Log

import com.syrotro.fishtracing.controller.BarcodeController
import com.syrotro.fishtracing.controller.BoxController
import com.syrotro.fishtracing.controller.SyncController
import com.syrotro.fishtracing.controller.WeighingController
import com.syrotro.fishtracing.dao.BoxDao
import com.syrotro.fishtracing.dao.Database
import com.syrotro.fishtracing.dao.HoldDao

class Main : Application() {
    /**
     * Property initializers run when the Application object is constructed, before onCreate, so
     * the DAOs exist by the time migrate() is called.
     */
    val db = Database(this)
    val holdDao = HoldDao(db)
    val boxDao = BoxDao(db)

    override fun onCreate() {
        super.onCreate()

        // Migrations run before any controller is created, so nothing built later in onCreate can
        // reach the tables before their schema is in place.
        holdDao.migrate()
        boxDao.migrate()
        Log.i("MAIN", "Instantiated the database")

        this.barcodeController = BarcodeController(context=this)
        // RECEIVER_EXPORTED allows broadcasts sent by other apps, such as a scanner service, to be
        // delivered to this receiver.
        registerReceiver(barcodeController,
            IntentFilter(BarcodeController.ACTION_CODE_RECEIVED),
            RECEIVER_EXPORTED
        )
        Log.i("MAIN", "Registered barcode event listener")
        
        this.weighingController = WeighingController(context=this)
        Log.i("MAIN", "Created the weighing controller")

        this.boxController = BoxController(context=this, boxDao=boxDao)
        Log.i("MAIN", "Created the box controller")

        this.syncController = SyncController(context=this, boxController=this.boxController)
        this.syncController.startSyncing()
        Log.i("MAIN", "Created the sync controller and started syncing")
    }

    /**
     * These lateinit fields are assigned only in onCreate, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var barcodeController : BarcodeController
    lateinit var weighingController : WeighingController
    lateinit var boxController: BoxController
    lateinit var syncController: SyncController

    override fun onTerminate() {
        unregisterReceiver(barcodeController)
        super.onTerminate()
    }
}
