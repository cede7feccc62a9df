package com.belsaria.common.poller;

import java.util.EventObject;

/** Called by a LiteTimer on each tick
*/
public interface TimerListener
{
     public void timerFired(EventObject event);
}
