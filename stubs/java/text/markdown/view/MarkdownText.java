// Stand-in for the markdown view library that no registry serves: it hands the parsing and
// rendering to org.commonmark and shows the result as styled text.
package text.markdown.view;

import android.text.Html;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public final class MarkdownText {
    private MarkdownText() {
    }

    public static void setMarkdown(TextView view, String markdown) {
        String html = HtmlRenderer.builder().build()
                .render(Parser.builder().build().parse(markdown == null ? "" : markdown));
        view.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }
}
