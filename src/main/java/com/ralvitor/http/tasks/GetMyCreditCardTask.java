/*
 * Requests the user's bank card list without any parameters. It supplies the request fragment
 * through getParamXml from AbsSimpleTask and parses the reply with the held handler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetMyCreditCardHandler;

public class GetMyCreditCardTask extends AbsSimpleTask {
  private GetMyCreditCardHandler handler = new GetMyCreditCardHandler();

  @Override
  public String getParamXml() {
      return "<i n='get_my_bank_cards' v='3.0'></i>";
  }

  @Override
  public String getLabel() {
      return "get_my_bank_cards_v_3_0";
  }

  @Override
  public AbsHandler<?> getParser() {
      return handler;
  }
}
