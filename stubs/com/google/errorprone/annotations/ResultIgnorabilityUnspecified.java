/* Stand-in for Error Prone's annotation of that name, which no served version holds: a marker. */
package com.google.errorprone.annotations;

public @interface ResultIgnorabilityUnspecified {
}
