<%-- No content, as some upstream services answer --%><% response.setStatus(204); %>
