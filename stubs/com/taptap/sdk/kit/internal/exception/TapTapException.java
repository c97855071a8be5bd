/* Stand-in for the TapTap SDK's error type (no registry serves the SDK). */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
}
