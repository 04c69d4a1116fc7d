/*
 * Contract for tasks that can be asked to stop and checked for that request.
 */
package com.zalbetor.backsound.components.objects;

public interface Cancelable
{
	void Stop();

	boolean checkStopStatus();

}
