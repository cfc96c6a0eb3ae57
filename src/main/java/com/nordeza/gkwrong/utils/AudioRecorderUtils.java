package com.nordeza.gkwrong.utils;

/**
 * MainActivity keeps one of these; voice recording itself runs in record.AudioRecordManager.
 */
public class AudioRecorderUtils {
}
