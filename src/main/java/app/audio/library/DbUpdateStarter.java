package app.audio.library;

import app.event.ComplexEvent;

import e.a.a.c_2;

/**
 * A single shared instance, so scheduleUpdate can cancel an earlier post of this same Runnable.
 */
public final class DbUpdateStarter implements Runnable {
	public static final DbUpdateStarter INSTANCE = new DbUpdateStarter();

	public final void run() {
		// Reading the field makes sure AudioRepository is initialized.
		boolean firstRun = AudioRepository.firstRun;
		c_2.b().i(new ComplexEvent("EventsToLongTask.UPDATE_DB_START"));
	}
}
