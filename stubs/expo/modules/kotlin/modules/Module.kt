// Stand-in for Expo's Module base class.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition

  /**
   * Hands the event to ReactHost's listeners, where Expo's real Module sends it to JS.
   */
  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.sendEvent(this, name, body)
}
