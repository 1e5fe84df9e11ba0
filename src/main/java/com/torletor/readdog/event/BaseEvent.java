package com.torletor.readdog.event;

/**
 * EventBus 事件的基类
 */
public class BaseEvent {
}
