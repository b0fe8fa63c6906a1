package unnamed;

import javax.microedition.lcdui.Image;

final public class MessageScreen extends Widget
{
	private TextView textView;	
	private SoftKeyBar logoBar;
	private ImageView imageView;
	
	public MessageScreen(ActionListener listener, Image image, String text)
	{
		super(40, listener, 47);
		textView = new TextView(42, listener, 48, text);
		imageView = new ImageView(202, 49, image);
		setListener(this);
		updateLayout();	

		logoBar = new SoftKeyBar(2, null, null);
		
		textView.setCrawl(1, 5);
		textView.setPosition(0, 0, 2);
		setAll(textView);
	}

	// the story picture, the logo bar and the text, which gets the keys
	private void setAll(TextView text)
	{
		addChild(imageView);
		addChild(logoBar);
		addChild(text);
		focused = text;
	}

	/**
	 * The first pointer event disposes the picture and the logo bar and nulls them, so later
	 * events only reset the text. It always returns false.
	 */
	public final boolean onPointerEvent(int i, int param1, int param2)
	{
		if(imageView != null)
		{
			imageView.reset();
			logoBar.reset();		
			
			logoBar.dispose();
			imageView.dispose();
			
			logoBar = null;
			imageView = null;
		}
		textView.reset();		
		
		return false;
	}

	public final boolean onUpdate(int i)
	{
		textView.handleScroll(2, 0x01);
		updateLayout();
		
		// Keeps updating while the scroll offset is below line count plus one. With 10 lines it
		// stops once the offset reaches 11.
		if(textView.getScrollOffset() < 1 + textView.getLineCount())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final void dispose()
    {
		textView.reset();
		textView = null;		
		super.dispose();
	}
	
	
	/**
	 * Closes the screen on commands 101 and 102, other commands go to the superclass.
	 * @param source the widget that produced the command
	 * @param action the command code
	 * @return true if the command was handled, false otherwise
	 */
	public final boolean onCommand(Widget source, int action, Object param)
	{
		if(action == 102 || action == 101)
		{
			close(false);
			return true;
		}
		else
		{
			return super.onCommand(source, action, param);
		}
		
	}
}
