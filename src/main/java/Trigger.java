import javax.microedition.lcdui.Image;

public final class Trigger
{
	public String pmTag;
    //数据成员
    int newX;
    int newY;
    int x;
    int y;
    int keyById;
    int state;
    AnimationPlayer anim;
    Level map;

    public Trigger(Level map, int newX, int newY, int keyById, AnimationData animData, Image[] frameImages)
    {
        this.map = map;
        this.newX = newX;
        this.newY = newY;
        this.keyById = keyById;
        y = newY * 20;
        x = newX * 20;
        anim = new AnimationPlayer(animData, frameImages, 0);
        state = 0;
    }

    public final void update()
    {
        switch(state)
        {
        case 0:
        	switch(keyById){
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
