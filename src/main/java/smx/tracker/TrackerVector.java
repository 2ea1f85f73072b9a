package smx.tracker;

import java.util.jar.JarFile;

import smx.ftp.Ftp;

/**
 * The tracker model that Tracker identifies by reading the tag case_temperature.16.reading.value.
 * The driver of this model is not part of this code: the class holds only what Tracker calls, and
 * it cannot be created, so a Tracker built on this model ends in ClassLoadException.
 */
public class TrackerVector
{
	private TrackerVector()
	{
	}

	/**
	 * Reads the tags by the same exchange as TrackerCypher.getTagData, which does the work.
	 */
	static Object[] getTagData(Ftp c, DataTag[] tags) throws TrackerException
	{
		return TrackerCypher.getTagData(c, tags);
	}

	/**
	 * No application jars are held without the driver, so this returns null.
	 */
	JarFile getJarFile(String appName)
	{
		return null;
	}
}
