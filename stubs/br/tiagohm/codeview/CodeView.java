// Stand-in for CodeView (br.tiagohm.codeview), which no registry here serves: a WebView that shows
// the code, HTML-escaped, in the theme's colours with line numbers. It highlights no syntax.
package br.tiagohm.codeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CodeView extends WebView {

    public interface OnHighlightListener {
        void onStartCodeHighlight();

        void onFinishCodeHighlight();

        void onLanguageDetected(Language language, int relevance);

        void onFontSizeChanged(int sizeInPx);

        void onLineClicked(int lineNumber, String content);
    }

    private String code = "";
    private Theme theme = Theme.ALL.get(0);
    private OnHighlightListener onHighlightListener;
    private boolean showLineNumber;
    private int startLineNumber = 1;
    private boolean wrapLine;
    private float fontSize = 16;

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeView setCode(String code) {
        this.code = code;
        return this;
    }

    public CodeView setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public CodeView setOnHighlightListener(OnHighlightListener listener) {
        onHighlightListener = listener;
        return this;
    }

    /**
     * The language is ignored in this stub, unlike CodeView, which keeps it to choose how apply()
     * highlights the code.
     */
    public CodeView setLanguage(Language language) {
        return this;
    }

    public CodeView setShowLineNumber(boolean showLineNumber) {
        this.showLineNumber = showLineNumber;
        return this;
    }

    public CodeView setStartLineNumber(int startLineNumber) {
        this.startLineNumber = startLineNumber;
        return this;
    }

    public CodeView setWrapLine(boolean wrapLine) {
        this.wrapLine = wrapLine;
        return this;
    }

    public CodeView setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public CodeView setZoomEnabled(boolean zoomEnabled) {
        getSettings().setBuiltInZoomControls(zoomEnabled);
        getSettings().setDisplayZoomControls(false);
        return this;
    }

    /** Shows the code with the settings made so far. */
    public void apply() {
        if (onHighlightListener != null) onHighlightListener.onStartCodeHighlight();
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:")
                .append(theme.getBackground()).append(";color:").append(theme.getForeground())
                .append(";font:").append(fontSize).append("px monospace;white-space:")
                .append(wrapLine ? "pre-wrap" : "pre").append("\">");
        String[] lines = code.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (showLineNumber) {
                html.append("<span style=\"opacity:.5\">").append(startLineNumber + i).append(" </span>");
            }
            html.append(TextUtils.htmlEncode(lines[i])).append('\n');
        }
        loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "UTF-8", null);
        if (onHighlightListener != null) onHighlightListener.onFinishCodeHighlight();
    }
}
