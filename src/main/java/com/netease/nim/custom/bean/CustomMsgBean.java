package com.netease.nim.custom.bean;

/**
 * Payload of a custom message: "display" tells how the message looks, "action" what a tap does.
 * Each part has a "type" and a "data" object typed by D and A.
 */
public class CustomMsgBean<D, A> {
    private Part<D> display;
    private Part<A> action;

    public Part<D> getDisplay() {
        return display;
    }

    public void setDisplay(Part<D> display) {
        this.display = display;
    }

    public Part<A> getAction() {
        return action;
    }

    public void setAction(Part<A> action) {
        this.action = action;
    }

    /**
     * Shared shape of display and action: type selects the kind and data carries its fields as T.
     */
    public static class Part<T> {
        private String type;
        private T data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }
}
