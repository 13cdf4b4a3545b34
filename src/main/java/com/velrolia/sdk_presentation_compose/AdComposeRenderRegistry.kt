package com.velrolia.sdk_presentation_compose

import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import com.velrolia.sdk_presentation_compose.render.image.ImageAdRenderer
import java.util.HashMap

@Suppress("UNUSED_PARAMETER", "unused")
object AdComposeRenderRegistry {
    private val rendererMap = HashMap<String, (ad: Advertisement) -> AdRenderer>()

    /**
     * This runs on first access to the object, so "nativeimg" is registered before any lookup.
     * After clearRegisteredRenderers it stays gone until registerDefaultAdRenderers is called
     * again.
     */
    init {
        // Register the built-in renderers automatically.
        registerDefaultAdRenderers()
    }

    // Register the default renderer for native image ads ("nativeimg").
    fun registerDefaultAdRenderers() {
        // Calling this again replaces any custom factory registered under "nativeimg" with the
        // built-in one.
        registerRendererWithName(
            NATIVE_IMG,
            { ad: Advertisement ->
                ImageAdRenderer(ad)
            }
        )
    }

    /**
     * Registers a custom renderer factory for a specific ad banner type.
     *
     * This method maps a unique identifier (`bannerName`) to a factory function (`rendererFactory`) that creates an `AdRenderer`.
     * The renderer determines how the ad should be displayed in the compose layout.
     *
     * @param bannerName A unique identifier for the ad renderer.
     * @param rendererFactory A function that takes an `Advertisement` object and returns an `AdRenderer` instance capable of rendering the ad.
     *
     * Example usage:
     *
     * ```
     * AdComposeRenderRegistry.registerRendererWithName("customBanner", { ad -> CustomAdRenderer(ad) })
     * ```
     *
     * This allows developers to provide custom rendering logic for specific banner types.
     */
    fun registerRendererWithName(bannerName: String, rendererFactory: (ad: Advertisement) -> AdRenderer) {
        // A name that is already present is overwritten, so the last registration wins. Names are
        // matched exactly and case-sensitively.
        rendererMap[bannerName] = rendererFactory
    }


    /**
     * Retrieves the renderer factory function for a given ad banner name.
     *
     * This method looks up and returns the registered renderer factory that can create an `AdRenderer`
     * for the specified ad banner type. If no renderer is registered for the provided banner name,
     * this method returns null.
     *
     * @param name The name of the ad banner type for which to retrieve the renderer factory.
     * @return The function that creates an `AdRenderer` instance from an `Advertisement`, or null if not found.
     *
     * Example usage:
     *
     * ```
     * val rendererFactory = getRendererFactory("standardBanner")
     * if (rendererFactory != null) {
     *     val renderer = rendererFactory.invoke(advertisement)
     *     // Use the renderer to display the ad.
     * } else {
     *     // Handle the case where no renderer is registered for "standardBanner"
     * }
     * ```
     */
    fun getRendererFactory(name: String): ((Advertisement) -> AdRenderer)? {
        // This returns the factory without invoking it, and callers build a renderer per ad. The
        // result is null for unknown names, including after a clear.
        rendererMap[name]?.let { factory ->
            return factory
        }
        return null
    }

    /**
     * Returns a list of all registered ad banner renderer names.
     *
     * This method provides a way to retrieve all the names of the currently registered ad banner renderers.
     * It is useful for inspecting the available renderer types or validating the registration of custom renderers.
     *
     * @return A list of strings representing the names of all registered ad banner renderers.
     *
     * Example usage:
     *
     * ```
     * val registeredRenderers = getAllRendererNames()
     *
     * if (registeredRenderers.contains("customBanner")) {
     *     // The "customBanner" renderer is registered
     * }
     *
     * // Example: Printing all registered renderer names
     * registeredRenderers.forEach { name ->
     *     println("Registered renderer: $name")
     * }
     * ```
     */
    fun getAllRendererNames(): List<String> {
        // This returns a copy, so later registrations do not change it. The order follows HashMap
        // iteration, not registration order.
        return rendererMap.keys.toList()
    }

    // Clears all registered renderers.
    fun clearRegisteredRenderers() {
        // This also removes the built-in "nativeimg" renderer.
        rendererMap.clear()
    }

    const val NATIVE_IMG: String = "nativeimg"
}
