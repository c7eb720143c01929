/*
 * Reports whether an object's runtime class carries a given runtime-retained annotation. A null
 * obj throws.
 */
package com.melsatra.insta360air.util;

import java.lang.annotation.Annotation;

public class AnnotationKit {

	public static boolean hasAnnotation(Object obj, Class<? extends Annotation> annotation) {
		Annotation anno = obj.getClass().getAnnotation(annotation);
		return !(anno == null);
	}
}
