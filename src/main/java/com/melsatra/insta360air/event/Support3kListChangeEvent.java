/*
 * Posted by Support3KCheck after a changed list is stored; carries no data.
 */
package com.melsatra.insta360air.event;

public class Support3kListChangeEvent {
    /*
    远程配置支持3k的型号列表有变化
     */
}
