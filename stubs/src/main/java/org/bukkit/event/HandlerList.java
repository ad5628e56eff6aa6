// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds every registered listener and hands each fired event to their @EventHandler methods.
 */
public class HandlerList {

	private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static void register(Listener listener){
		listeners.add(listener);
	}

	public static void unregisterAll(Listener listener){
		listeners.removeIf(registered -> registered == listener);
	}

	public static void fire(Object event){
		for(Listener listener:listeners){
			for(Method method:listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)){
					try{
						method.invoke(listener, event);
					}
					catch(IllegalAccessException | InvocationTargetException e){
						throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getName(), e);
					}
				}
			}
		}
	}
}
