/*
 * A shared runnable that posts a sticky update-start event. AudioRepository reuses this one
 * instance, so scheduleUpdate can cancel it and post it again.
 */
package app.audio.library;

import app.event.ComplexEvent;

import org.greenrobot.eventbus.EventBus;

public final class DbUpdateStarter implements Runnable {
	public static final DbUpdateStarter INSTANCE = new DbUpdateStarter();

	public final void run() {
		// Reading the field makes sure AudioRepository is initialized.
		boolean firstRun = AudioRepository.firstRun;
		EventBus.getDefault().postSticky(new ComplexEvent("EventsToLongTask.UPDATE_DB_START"));
	}
}
