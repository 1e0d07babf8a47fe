/*
 * Sends a text request over IBM MQ and waits for its reply. The constructor fixes the connection
 * settings in fields. sendReceive connects, puts the request, reads the reply matched by
 * correlation id, and closes the queue and connection in its finally block. Any failure is logged
 * and yields null.
 */
package com.torravio.view.query.unibanca;

import com.torravio.uci.client.UCILogger;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

public class CMQMessage 
{

	private String 	sMQHost 		= null;
	private String 	sMQManager 		= null;
	private String 	sQueueRequest 	= null;
	private String 	sQueueResponse 	= null;
	private String 	sChannel 		= null;
	private String 	sPort 			= null;
	private String 	sTimeOut 		= null;
	
	public CMQMessage()
	{
	try
		{
	sMQHost 		= "mq-host.example";
	sMQManager 		= "MQ.UNIBANCA.WBI";
	sChannel 		= "CSRV0003";
	sPort 			= "1424";
	sQueueRequest 	= "QSE_FINADMIN";
	sQueueResponse 	= "QS_ADMIN";
	sTimeOut 		= "8000";
		}catch(Exception ex)
		{
			UCILogger.getInstance().throwing(ex);
		}
	}
	/*
	 *Envio 
	 */
	public String sendReceive(String ptrama)
	{
		MQQueue queue 			= null;
		MQQueueManager qMgr 	= null;
		MQMessage MessagePut 	= null;
		MQMessage MessageGet 	= null;
		MQPutMessageOptions pmo = null;	
		try 				
		{	
			
			// MQEnvironment fields are static, so these settings apply to every MQ client
			// connection made in the JVM.
			MQEnvironment.hostname = sMQHost;
			MQEnvironment.channel = sChannel;
			MQEnvironment.port = Integer.valueOf(sPort);
			
			qMgr = new MQQueueManager(sMQManager);	
			
			// MQOO_OUTPUT
			int openOptions= 16;
			
			queue = qMgr.accessQueue(sQueueRequest, openOptions);
			/*
			 * Creando el mensaje de envio 
			 */
			MessagePut = new MQMessage();
			MessagePut.format = "MQSTR";
			pmo = new MQPutMessageOptions();
			// getBytes here and new String below both use the platform default charset.
			MessagePut.write(ptrama.getBytes());
			queue.put(MessagePut, pmo);
			queue.close();
			// The message id is assigned by the put, so it can only be read after it. The reply
			// must carry this id as its correlation id to be picked up.
			byte[] MsgIdPut = MessagePut.messageId;
			queue = null;
			/*
			 * Espera Respuesta
			 */
			// MQOO_INPUT_SHARED | MQOO_INQUIRE | MQOO_FAIL_IF_QUIESCING
			int openOptionsQueueGets = 8226;
			queue = qMgr.accessQueue(sQueueResponse, openOptionsQueueGets);
			
			MQGetMessageOptions getOptionsMsgReply = new MQGetMessageOptions();
			// MQGMO_WAIT | MQGMO_FAIL_IF_QUIESCING | MQGMO_CONVERT
			getOptionsMsgReply.options = 24577;
			// Wait limit in milliseconds, 8000 here. If no matching reply arrives in time, the get
			// throws and the method returns null.
			getOptionsMsgReply.waitInterval = Integer.valueOf(sTimeOut);
			
			MessageGet = new MQMessage();
			MessageGet.correlationId = MsgIdPut;
			
			
			queue.get(MessageGet,getOptionsMsgReply);
			
			byte[] b = new byte[MessageGet.getMessageLength()];
			
			MessageGet.readFully(b);
			String s_Response = new String (b);
			
			MessageGet = null;
			b = null;
			getOptionsMsgReply = null;
			return s_Response;	
		}
		catch (Exception ex)
		{
			UCILogger.getInstance().throwing(ex);
		}
		finally
		{
			try
			{
				if (queue != null) queue.close();
			}
			catch (Exception ex)
			{
				UCILogger.getInstance().throwing(ex);
			}
			try
			{
				if (qMgr != null) qMgr.disconnect();
			}
			catch (Exception ex)
			{
				UCILogger.getInstance().throwing(ex);
			}
		}
		return null;
	}

}
