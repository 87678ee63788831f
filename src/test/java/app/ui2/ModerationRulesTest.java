package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModerationRulesTest
{
	// The id lists of the archive load are sorted in place, the end marker (Integer.MAX_VALUE) staying last
	@Test
	public void quickSortOrdersTheIdLists()
	{
		// Empty, single, both two-element orders, duplicates, all equal, reversed, negatives, and
		// the end marker last.
		int[][] cases = { {}, { 4 }, { 9, 2 }, { 2, 9 }, { 5, 3, 9, 3, 1, 5, Integer.MAX_VALUE }, { 7, 6, 5, 4, 3, 2, 1 },
				{ 1, 1, 1, 1 }, { -4, 12, 0, -4, 300000, 8, 12, 1, 2 } };
		for (int[] data : cases)
		{
			int[] sorted = data.clone();
			java.util.Arrays.sort(sorted);
			ChatDialog.sort(data);
			assertArrayEquals(sorted, data);
		}
	}

	// The archive's text: entities and numeric references decoded; anything else kept
	@Test
	public void decodeHtmlDecodesEntities()
	{
		ChatPanel panel = new ChatPanel(null);
		// &copy;, a bare &, &#; and AT&T; are not decoded and stay as they are, like <BR>.
		String page = "fish &amp; chips &lt;3&gt; &quot;caf&#233;&quot;<BR>&copy; & &#; AT&T;";
		assertEquals("fish & chips <3> \"caf\u00e9\"<BR>&copy; & &#; AT&T;", panel.decodeHtml(page, false));
	}
}
