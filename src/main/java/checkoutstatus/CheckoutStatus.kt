/*
 * The checkout outcomes that CheckoutTracker.showStatus reports, for example to the log.
 */
package checkoutstatus

enum class CheckoutStatus { SUCCESS, FAILURE, PENDING, SUCCESS_PAYMENT }
