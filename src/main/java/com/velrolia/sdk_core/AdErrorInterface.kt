package com.velrolia.sdk_core

/**
 * Marks the holder of the SDK's error constants (AdError).
 */
interface AdErrorInterface
