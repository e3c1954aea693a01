/*
 * Names the kinds of cart service; CONNECT is the only one.
 */
package com.weldaza.fma.feature.checkout

enum class CartServiceType { CONNECT }
