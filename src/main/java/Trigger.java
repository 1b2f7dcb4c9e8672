/*
 * Holds a trigger placed on a 20-pixel tile grid whose animation changes once the level sets the
 * key flag that matches its type. update is polled while state is 0 until the flag for its type
 * (19 to 24) is set; state then becomes 1, after which update does nothing more.
 */
import javax.microedition.lcdui.Image;

public final class Trigger
{
	public String pmTag;
    //数据成员
    int col;
    int row;
    int x;
    int y;
    /**
     * Selects which of map's keyFlag19 to keyFlag24 fields this trigger watches; any other value
     * never leaves state 0.
     */
    int type;
    int state;
    AnimationPlayer anim;
    Level map;

    public Trigger(Level map, int col, int row, int type, AnimationData animData, Image[] frameImages)
    {
        this.map = map;
        this.col = col;
        this.row = row;
        this.type = type;
        y = row * 20;
        x = col * 20;
        anim = new AnimationPlayer(animData, frameImages, 0);
        state = 0;
    }

    public final void update()
    {
        switch(state)
        {
        case 0:
        	switch(type){
        	case 19:
				if(map.keyFlag19)
				{
					state = 1;
                    anim.setAnimation(1, 1);
				}  
        	 break;  
        	 case 20 :
        		 if(map.keyFlag20)
 				{
 					state = 1;
                     anim.setAnimation(1, 1);
 				}
        	 break;
        	 case 21:
        		 if(map.keyFlag21)
  				{
  					state = 1;
                      anim.setAnimation(1, 1);
  				}
         	 break;
         	 case 22:
         		 if(map.keyFlag22)
   				{
   					state = 1;
                       anim.setAnimation(1, 1);
   				}
          	 break;
          case 23:
        	  if(map.keyFlag23)
    		   {
    			state = 1;
                 anim.setAnimation(1, 1);
    		   }
        	 
        	 break;
          case 24:
        	  if(map.keyFlag24)
    		   {
    			state = 1;
                 anim.setAnimation(1, 1);
    		   }
        	 break;
        	}
        	
        	 break;
           
        }
    }
}
