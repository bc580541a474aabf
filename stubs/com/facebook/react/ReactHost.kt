// Stand-in for React Native's ReactHost and the Expo modules it carries. It runs no JS: a caller
// standing for the JS bundle calls module functions by name and listens to the modules' events.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ReactHost(
  val context: Context,
  val packages: List<Package>,
  private val moduleClasses: List<Class<out Module>>,
) {
  private val appContext = AppContext(context, this)
  private val modules = linkedMapOf<String, Pair<Module, ModuleDefinition>>()
  private val listeners = mutableListOf<(module: String, event: String, body: Map<String, Any?>?) -> Unit>()

  var currentActivity: Activity? = null
    private set

  /** The running modules' definitions by module name. */
  val definitions: Map<String, ModuleDefinition>
    get() = modules.mapValues { it.value.second }

  /** Creates the registered modules and runs their OnCreate, once. */
  fun start(activity: Activity) {
    currentActivity = activity
    if (modules.isNotEmpty()) return
    for (moduleClass in moduleClasses) {
      val module = moduleClass.getDeclaredConstructor().newInstance()
      module.appContext = appContext
      val definition = module.definition()
      modules[definition.name] = module to definition
    }
    modules.values.forEach { it.second.onCreate() }
  }

  fun onHostResume(activity: Activity) {
    currentActivity = activity
    modules.values.forEach { it.second.onActivityEntersForeground() }
  }

  fun onNewIntent(intent: Intent) {
    modules.values.forEach { it.second.onNewIntent(intent) }
  }

  fun destroy() {
    modules.values.forEach { it.second.onDestroy() }
    modules.clear()
    currentActivity = null
  }

  /** Calls a module function as JS does: numbers as doubles, converted to the declared types. */
  fun callFunction(module: String, function: String, vararg args: Any?): Any? {
    val definition = modules[module]?.second ?: throw IllegalArgumentException("No module $module")
    val body = definition.functions[function] ?: throw IllegalArgumentException("No function $module.$function")
    return body(args.toList())
  }

  fun addListener(listener: (module: String, event: String, body: Map<String, Any?>?) -> Unit) {
    listeners += listener
  }

  internal fun emit(module: Module, event: String, body: Map<String, Any?>?) {
    val name = modules.entries.first { it.value.first === module }.key
    listeners.forEach { it(name, event, body) }
  }
}
