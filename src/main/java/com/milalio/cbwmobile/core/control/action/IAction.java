/*
 * Single-method command interface, which AbstractAction implements alongside IEventListener.
 */
package com.milalio.cbwmobile.core.control.action;

public interface IAction
{
	public void execute();
}
