/*
 * Pairs a package name with its display label; YAPE is the default entry.
 */
package pe.zalvalor.yolaavisa.config

data class TrackedPackage(
    val packageName: String,
    val appName: String
) {
    companion object {
        val YAPE = TrackedPackage("com.bcp.innovacxion.yapeapp", "Yapes")
    }
}
