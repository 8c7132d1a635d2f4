/*
 * Wraps one static TextToSpeech engine: Init creates it with a listener that sets the Chinese
 * locale, and Speak stays silent until that listener marks the engine ready.
 */
package utilities;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public class SpeechHelper {
    /**
     * TTS引擎
     */
    private static TextToSpeech textToSpeech;

    /**
     * TTS对象是否初始化成功，0为失败，1为初始化成功。
     */
    private static int status;

    private static Context spContext;

    public static void Init(Context context)
    {
        spContext = context;
        textToSpeech = new TextToSpeech(context, new InitListener());
    }

    /**
     * 读出所指定的字符串（TTS引擎）。
     */
    public static void Speak(String text) {
        // status becomes 1 only after a successful init with Chinese available, so calls made
        // before Init or after a failed setup return without speaking.
        if(status < 1) return;
        // QUEUE_FLUSH drops any pending utterance, so the newest text interrupts earlier text.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    private static class InitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int initStatus) {
            if (initStatus == TextToSpeech.SUCCESS) {
                int result = textToSpeech.setLanguage(Locale.CHINA);// 设置发音语言
                if (result == TextToSpeech.LANG_MISSING_DATA|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(spContext, "语音引擎初始化失败，请确保系统已安装中文TTS组件", Toast.LENGTH_SHORT).show();
                }
                else status = 1;
            }
        }
    }
}
