/*
 * Runs the game canvas, but when the TYPE application property is TCC or FET it first shows a
 * status form and starts a background thread that decides whether play is allowed. In TCC mode
 * run() keeps a two-byte record in record store "check" and, when either byte is zero, asks the
 * URL_CHECK server through fetchAuth and resolveAuth. In FET mode it keeps a three-byte record and
 * compares the DL_DATE property with the current date in isValidDate. Each outcome either shows
 * the canvas or leaves the status form with exit, retry or rental commands, which commandAction
 * handles. saveRecord and saveState close the store, so each check opens it again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet implements CommandListener,Runnable {

  public BeetleCanvas mainCanvas;
  public Display mainDisplay;
  public Command closeCommand;
  public Form infoForm;
  private Form mainForm = new Form("More Fun Game!");
  Command cc = new Command("離開", 7,1);
  int mode;
  private static final Command retryCommand = new Command("重試", 4, 1);
  private static final Command cancelCommand = new Command("取消", 3, 1);
  private static final Command quitCommand = new Command("離開", 7, 1);
  private static final Command rentalCommand = new Command("去月租網", 7, 1);
  /**
   * When false, startApp routes TCC and FET launches through the status form and run().
   */
  private boolean verified;
  /**
   * Set, it makes the TCC check store count -1 whatever the server says.
   */
  private boolean blocked;
  /**
   * fetchAuth fills this with the auth value on success or the msg value on failure; run() uses it
   * as the result text.
   */
  private String checkUrl;
  private Form statusForm = new Form("檢查月租");
  /**
   * Static text on statusForm; run() and showError overwrite it.
   */
  static StringItem statusItem = new StringItem("","");
  String defaultText="";
  RecordStore recordStore = null;
  static StringBuffer errorLog = new StringBuffer();
	String dlDate = "";
	/**
	 * Read once here, so isValidDate sees the time this MIDlet was constructed, not the time of
	 * the check.
	 */
	Calendar calendar = Calendar.getInstance();
  public String pmTag;
    
  public GameMIDlet() {
    new Command("確定", 4, 1);
    mainDisplay = Display.getDisplay(this);
    mainCanvas = new BeetleCanvas(this);    
  }
 
  public void startApp() {
	  
	  
	      String type =getAppProperty("TYPE");
	       		if( type != null )
	       		{
	       			
	       			if( type.equals("TCC"))
	       			{
	       				mode=1;
	       				System.out.println("1");
	       				
	       				if( !verified ) {
	       					
	       					statusForm.addCommand(cancelCommand);
	               		 	statusForm.setCommandListener(this);
	                 		String vh=getAppProperty("URL_WAP");
	               		 	statusItem.setText("連接月租伺服機中...");
	               		 	statusForm.append(statusItem);
	               		 	Display.getDisplay(this).setCurrent(statusForm);
	               			new Thread(this).start();
	       					return;
	       				}
	       			}else
	       			if( type.equals("FET"))
	       			{
	       				mode=2;
	       				if( !verified ) {
	       					
	       					statusForm.addCommand(cancelCommand);
	               		 	statusForm.setCommandListener(this);
	                 		String vh=getAppProperty("URL_WAP");
	               		 	statusItem.setText("連接月租伺服機中...");
	               		 	statusForm.append(statusItem);
	               		 	Display.getDisplay(this).setCurrent(statusForm);
	               			new Thread(this).start();
	       				}else
	       				showScreen(mainCanvas); 	
	       				System.out.println("2");
	       				return;
	       			}else
	       				return;
	       		}
	                						   
    showScreen(mainCanvas);
    
  }  
  /**
   * Runs on the thread started by startApp; a non-empty demo property skips both checks.
   */
  public void run()
  {
	  String demo = getAppProperty("demo");
		System.out.println("d--"+demo);
 	  try{
		   if(demo != null && !demo.equals(""))
		   {
	
			}else
		  {	
				     if( mode == 1 )
		  				{
			  				// The true flag creates the store; a new store gets a zeroed record so
			  				// getRecord(1) finds record 1.
			  				recordStore = RecordStore.openRecordStore("check", true);
					      	if( recordStore.getNumRecords() == 0 )
					  		{
					      		byte[] data = new byte[2];
					      		recordStore.addRecord(data, 0, data.length);	
					      	}
					   
					  		byte[] b = recordStore.getRecord(1);
					  		ByteArrayInputStream byteArrayinputstream = new ByteArrayInputStream(b);
					  			
					  		// read() returns each byte as 0 to 255, so a fresh record gives count
					  		// 0 and check 0.
					  		int count = byteArrayinputstream.read();
					  		int check = byteArrayinputstream.read();
					  		
					  		int iSpass = 0;
					  		// A server query happens only when either stored byte is zero.
					  		if(check == 0 || count== 0)
					  		{
					  				try
							        {	
					  					String result = null;  
					  					// On a false return checkUrl already holds the server's
					  					// msg text, or is null, which becomes FAILED.
					  					if( fetchAuth(getAppProperty("URL_CHECK")))
					    				 {
					    		            result = resolveAuth(checkUrl);
					    				 } else
					    					 result = checkUrl != null? checkUrl : "FAILED";
					  				  
					    					if( blocked ) 
						  					  {
					    					      // saveRecord stores 1 + count, so -1 is written as 0
					    					      // and the next launch queries the server again.
					    					      count =-1;
							  					} else 
								    	       if( result == "OK" ) 
							    	          {
									    		// Written as the check byte, so later launches skip
									    		// the server while count is non-zero.
									    		iSpass = 1;
									    		showScreen(mainCanvas); 
									    	
									    	  }else
												if ( result == "FAILED" ) 
					                            {
													
													statusItem.setText("伺服機暫時無法連線");
													 statusItem.setText(defaultText);	
													 count =-1;
													 statusForm.removeCommand(cancelCommand);
													 statusForm.addCommand(quitCommand);  
													 statusForm.addCommand(retryCommand);
							                     	 statusForm.addCommand(rentalCommand);
							                     }else
							                     {
							                    	 count =-1; 
							                    	 statusItem.setText(result);
							                    	 statusItem.setText(defaultText);
				                                     statusForm.removeCommand(cancelCommand);
				                                     statusForm.addCommand(quitCommand);  
				                                     statusForm.addCommand(rentalCommand);
							                     }
								      }
								   catch( IOException e )
								   {
								        showError(statusItem.getText() + "\n" + e.toString() + "\n" + errorLog.toString());
								         
								   }
								   catch( SecurityException ex )
								   {
									   showError("請玩家允許這程式使用網路!");
								   }
					  			}
				      		else{
				      			// Launch counting: a stored count of 1 is saved as 2, then 3, then
				      			// 4; reading 4 sets -1, which is saved as 0 and forces a server
				      			// query on the following launch.
				      			iSpass = 1;
				      			if( count >= 4 )
				      				count = -1;
				      			
				      			showScreen(mainCanvas); 	
				      		}
					  		    // Also closes the store, whichever branch ran.
					  		    saveRecord(count,iSpass);
		  				}
				     else if( mode == 2 )
		  				{
				    		recordStore=RecordStore.openRecordStore("check",true);
		  				 if(recordStore.getNumRecords() == 0)
					  		{
					      		// Layout: first byte count, second byte state, third byte check
					      		// result.
					      		byte[] data = new byte[3];
					      		recordStore.addRecord(data, 0, data.length);	
					      	}
					   
					  		byte[] b = recordStore.getRecord(1);
					  		ByteArrayInputStream byteArrayinputstream = new ByteArrayInputStream(b);
					  			
					  		int max = byteArrayinputstream.read();
					  		byteArrayinputstream.read();
							int b1 = 0;
					  		int b2 = 0;
					  		int res = byteArrayinputstream.read();
					  		String checkFetion = null;
							// saveState(max,0,2) writes 2 here after an expired date, so every
							// later launch fails without another date check.
							if( res == 2 )
							{
								//不需再驗證
								checkFetion = "FAILED";
							}
							else
							{
								if( isValidDate()==0 ) 
								{
									saveState(max,0,2);
									checkFetion="FAILED";
								}
			    	 	  		else {    
			    	 	  			 // A valid date stores state 1 and check 1.
			    	 	  			 saveState(max,1,1);
			    	 	  			 checkFetion="OK";
			    	 	  		}
							}
							if(checkFetion.equals("FAILED"))
							{
								   statusItem.setText(defaultText);	
							     
									 statusForm.removeCommand(cancelCommand);
									
									 statusForm.addCommand(quitCommand);  
			                     	 statusForm.addCommand(rentalCommand);
							
							}
							else{
					    	 	  			 
								   showScreen(mainCanvas);
							}	
		  				}
		          
		      }
	   	} catch(RecordStoreException e){
	      	   if(recordStore != null){
	       			try {
	       				recordStore.closeRecordStore();
	       			} catch(RecordStoreException e1){
	       			}	   
	       	   }
	       }
  }
  public void pauseApp(){}
  public void destroyApp(boolean forceDestroy){}
  /**
   * The info form's close command returns to the game. On the status form, quit exits, and every
   * other command, retry and cancel included, opens the platform URL and then exits.
   */
  public void commandAction(Command com,Displayable dis){
	    if(dis == infoForm && com == closeCommand)
	    {
	      // Clearing both references means this branch can match only once.
	      closeCommand = null;
	      infoForm = null;
	      showScreen(mainCanvas);
	      return;
	    }
	    if(dis == statusForm)
	    {
	      if( com == quitCommand )
	      {
	  	    exitGame();
	  	    return;
	  	  }
	     
	      try
	      {
	    	  platformRequest("http://www.funportal.example");
	    	  exitGame();
	      }
	      catch(Exception e)
	      {
	          System.out.println("URL not found");
	      }
	    }
	  }  
  /**
   * Closes recordStore, so callers must not use it afterwards without reopening it.
   */
  private void saveRecord(int count1,int check) throws RecordStoreException {
	    byte[] data2 = new byte[2];     
	  	data2[0] = (byte)(1 + count1);
	   	data2[1] = ((byte)check);
	   	recordStore.setRecord(1, data2, 0, data2.length);
	   	recordStore.closeRecordStore();   	

    }
  
	/**
	 * Appends the gameid property as a query parameter, reads the whole body as UTF-8, and parses
	 * key=value fields that each end with ';'. For a body "return=0;auth=X;wap=Y;" code is 0,
	 * checkUrl becomes X and it returns true; any other code stores the msg field and returns
	 * false.
	 */
	private boolean fetchAuth( String aUrl ) throws IOException
	{
		String result = "";
		HttpConnection conn = (HttpConnection) Connector.open(aUrl+"?gameid="+getAppProperty("gameid"));
		InputStream in = conn.openInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != -1;)
			out.write(ch);
		in.close();
		conn.close();
		result = new String(out.toByteArray(), "UTF-8");
		
		try{
			
			 System.out.println("URL="+aUrl+"?gameid="+getAppProperty("gameid"));
			 System.out.println("result= "+result);
			
		}catch(Exception ex)
		{
			System.out.println("exception");
		}
			  int index=0,index2=0;
		      // The index points just past the key, and the field runs up to the next ';'.
		      index = result.indexOf("return=") + "return=".length();
			  index2 = result.indexOf(";",index);
			  byte code =  (byte)Byte.parseByte(result.substring(index,index2));
			  System.out.println("code="+code);
			  // Check for error
			  if ( code == 0 )
			  {	index = result.indexOf("auth=") + "auth=".length();
				  index2 = result.indexOf(";",index);
			  	  checkUrl = result.substring(index,index2);
			  	  index = result.indexOf("wap=") + "wap=".length();
				  index2 = result.indexOf(";",index);
				  // Parsed but kept only in this local.
				  String debugURL = result.substring(index,index2);
				  System.out.print("checkurl="+checkUrl+"\n");
				  return true;
			  } else
			  {
			  	  index = result.indexOf("msg=") + "msg=".length();
				  index2 = result.indexOf(";",index);
				  String debugURL = result.substring(index,index2);
		  		  checkUrl = debugURL;
			  }
			
			  return false;
	}
	
  	/**
  	 * Splits the URL at '?' and prints it, but returns the constant FAILED, so run() follows its
  	 * FAILED branch even after fetchAuth succeeds.
  	 */
  	public final String resolveAuth( String checkUrl ) throws IOException
  	{
  		int j = checkUrl.indexOf("?");
  		String first=checkUrl.substring(j+1);
  		String sec=checkUrl;
  		sec.substring(0,j);
  		System.out.println("authur="+sec);
	    return "FAILED";
  	}
	
	  /**
	   * Swaps cancel for quit and retry, so commandAction can act on them.
	   */
	  private void showError( String s )
	  {
	    statusItem.setText(s);
	    statusForm.removeCommand(cancelCommand);
	    statusForm.addCommand(quitCommand);  
	    statusForm.addCommand(retryCommand);
	  }
	 
	  /**
	   * Same storage rule as saveRecord (first byte 1 + count1) plus two raw bytes, and it closes
	   * the store.
	   */
	  private void saveState(int count1,int state,int check) throws RecordStoreException {
 		    byte[] data2 = new byte[3];     
 		 	data2[0] = (byte)(1 + count1);
 	     	data2[1] = ((byte)state);
     	 	data2[2] = ((byte)check);
     	 	recordStore.setRecord(1, data2, 0, data2.length);
     	 	recordStore.closeRecordStore();   	

      }	
	/**
	 * DL_DATE must start with eight digits: year, then two-digit month and day. Both dates become
	 * approximate day counts of (year-2000)*365 + month*31 + day. Download day 10 of month 1 and
	 * today day 5 of month 2 in the same year give 41 and 67, a gap of 26, so the result is 1.
	 */
	public final int isValidDate()
	{
		dlDate = getAppProperty("DL_DATE");
	  	int year1 = Integer.parseInt(dlDate.substring(0, 4));
	  	int month1 = Integer.parseInt(dlDate.substring(4,6));
	  	int day1 = Integer.parseInt(dlDate.substring(6, 8));
	  	System.out.println(year1+"/"+month1+"/"+day1);
	  	
	  	int year2 = calendar.get(Calendar.YEAR);
	        int month2 = calendar.get(Calendar.MONTH) + 1;
	        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
	        int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
	        int min2 =calendar.get(Calendar.MINUTE);
	    if( year2 < 2000 ) return 0;	//can't handle times before y2k
	    int s1 = ((year2 - 2000) * 365 + month2 * 31  +  day2);
	    int s2 =((year1 - 2000) * 365 + month1 * 31  +  day1);          
	    if(s1 < s2) return 0;//today is earlier then download date, invalid
	    // The gap may be 0 to 31 units; anything outside that range returns 0.
	    if(s1 - s2 >31) return 0;//more than 31 days have passed
	    return 1;
	}

    

  public final void showScreen(Displayable s) {
    mainDisplay.setCurrent(s);
  }

  
  /**
   * destroyApp does nothing here, so notifyDestroyed alone ends the MIDlet.
   */
  public final void exitGame() {
    destroyApp(true);
    notifyDestroyed();
  }

  }
