// Stand-in for Expo's module definition DSL: keeps a module's name, events, lifecycle blocks and
// functions, and converts JS arguments (numbers as doubles) to the declared types.
package expo.modules.kotlin.modules

import android.content.Intent
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val events = mutableListOf<String>()
  val functions = linkedMapOf<String, (List<Any?>) -> Any?>()
  var onCreate: () -> Unit = {}
    private set
  var onDestroy: () -> Unit = {}
    private set
  var onNewIntent: (Intent) -> Unit = {}
    private set
  var onActivityEntersForeground: () -> Unit = {}
    private set

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun OnNewIntent(body: (Intent) -> Unit) {
    onNewIntent = body
  }

  fun OnActivityEntersForeground(body: () -> Unit) {
    onActivityEntersForeground = body
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified P0> Function(name: String, crossinline body: (P0) -> Any?) {
    // A missing argument becomes null here, where Expo raises an argument-count error instead.
    functions[name] = { args -> body(convert<P0>(args.getOrNull(0))) }
  }

  inline fun <reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> Any?) {
    functions[name] = { args ->
      body(
        convert<P0>(args.getOrNull(0)),
        convert<P1>(args.getOrNull(1)),
      )
    }
  }

  /**
   * This stub runs the body at once and returns its plain result, unlike Expo, where an async
   * function gives JS a promise.
   */
  fun AsyncFunction(name: String, body: () -> Any?) = Function(name, body)

  inline fun <reified T> convert(value: Any?): T =
    convert(value, (typeOf<T>().classifier as KClass<*>).javaObjectType) as T

  fun convert(value: Any?, type: Class<*>): Any? =
    when {
      value == null -> null
      type == Int::class.javaObjectType -> (value as Number).toInt()
      type == Long::class.javaObjectType -> (value as Number).toLong()
      else -> type.cast(value)
    }
}
