/*
 * Turns a numeric HTTP status into one of a fixed set of named results. It also has two results
 * that no status produces: a request that was never made, and a response the client cannot
 * interpret.
 */
package com.solvidor.infrastructure.network;

public enum HttpResponseCode
{
	OK_200,
	OK_201,
	OK_NO_UPDATES_204,
	Bad_Request_400,
	Unauthorized_401,
	Forbidden_403,
	Not_Found_404,
	Conflict_409,
	Too_Large_413,
	Unprocessable_422,
	Server_Internal_Error_500,
	Wasnt_Completed, // if no request has been made
	Invalid_Response; // server returned a response format Mobile doesn't understand 
	
	public static HttpResponseCode fromCode(int statusCode)
	{
		switch (statusCode)
		{
			case 200:
				return OK_200;
			case 201:
				return OK_201;
			case 204:
				return OK_NO_UPDATES_204;
			case 400:
				return Bad_Request_400;
			case 401:
				return Unauthorized_401;
			case 403:
				return Forbidden_403;
			case 404:
				return Not_Found_404;
			case 409:
				return Conflict_409;
			case 413:
				return Too_Large_413;
			case 422:
				return Unprocessable_422;
			case 500:
				return Server_Internal_Error_500;
			// Any status not listed falls here, including other success codes such as 202 and
			// statuses such as 503. fromCode never returns Wasnt_Completed.
			default:
				return Invalid_Response;
		}
	}
}
