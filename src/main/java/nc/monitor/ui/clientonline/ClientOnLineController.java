/*
 * Supplies the client monitor's config, tool and exit buttons, its icon and its event handler.
 */
package nc.monitor.ui.clientonline;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.ui.pub.ButtonObject;

public class ClientOnLineController extends DefaultController
{
    private ClientOnlineEventHandler eventHandler = null;

    @Override
    public ButtonObject[] getButtons()
    {
        return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
    }

    @Override
    public ClientOnlineEventHandler getEventHandler()
    {
        // Lazy creation makes every call return the same handler instance.
        if(this.eventHandler == null){
            this.eventHandler = new ClientOnlineEventHandler();
        }        
        return this.eventHandler;
    }

    @Override
    public Icon getIcon(){
        return Toolkit.getIcon("image/client.png");
    }
}
