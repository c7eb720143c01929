/*
 * Instances come only from the two static factories: directDecoding leaves renderMethod null,
 * while withGlRenderer rejects a null method, so renderMethod is null exactly when type is
 * DirectDecoding. equals and hashCode use both fields, and toString prints the method only in the
 * GL case.
 */
package com.melsatra.minicamera.render;

/**
 * Either direct decoding to the surface (no GL renderer) or a GL renderer with a render method.
 * Two modes are equal when type and method are.
 */
public final class RenderMode {

    public enum Type {
        DirectDecoding,
        GlRenderer
    }

    public final Type type;
    public final RenderMethod renderMethod;

    private RenderMode(Type type, RenderMethod renderMethod) {
        this.type = type;
        this.renderMethod = renderMethod;
    }

    public static RenderMode directDecoding() {
        return new RenderMode(Type.DirectDecoding, null);
    }

    public static RenderMode withGlRenderer(RenderMethod renderMethod) {
        if (renderMethod == null) {
            throw new IllegalArgumentException("render method is null");
        }
        return new RenderMode(Type.GlRenderer, renderMethod);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RenderMode)) {
            return false;
        }
        RenderMode other = (RenderMode) o;
        // Enum fields compare by identity; null == null lets two DirectDecoding modes match.
        return type == other.type && renderMethod == other.renderMethod;
    }

    @Override
    public int hashCode() {
        // A null method adds 0, so DirectDecoding hashes to Type.DirectDecoding.hashCode() * 31.
        return type.hashCode() * 31 + (renderMethod != null ? renderMethod.hashCode() : 0);
    }

    @Override
    public String toString() {
        return type == Type.DirectDecoding ? "DirectDecoding" : "GlRenderer(" + renderMethod + ")";
    }
}
