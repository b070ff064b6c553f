/*
 * Opens the AppDatabase once at process start and exposes it through a property only this class
 * can assign.
 */
package pe.zalvalor.yolaavisa

import android.app.Application
import android.util.Log
import pe.zalvalor.yolaavisa.data.db.AppDatabase

class YapeTrackerApp : Application() {

    lateinit var database: AppDatabase
        private set

    override fun onCreate() {
        super.onCreate()
        database = AppDatabase.getInstance(this)
        Log.d("YolaAvisa", "App iniciada — DB lista")
    }
}
