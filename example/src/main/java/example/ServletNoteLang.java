package example;

import com.caldavia.framework2.lang.LangPack;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.servlet.ServletLangBase;

/**
 * The app's js/lang.js: the platform's texts in the request's language.
 */
public class ServletNoteLang extends ServletLangBase {

	@Override
	protected LangPack getLangPack() {
		return PlatformLang.i;
	}

}
