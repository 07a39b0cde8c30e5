/*
 * Request body that carries the trade number of an order to cancel, passed to ShopApi.cancelOrder.
 */
package com.github.kr328.clash.data.api

data class CancelOrderRequest(val trade_no: String)
