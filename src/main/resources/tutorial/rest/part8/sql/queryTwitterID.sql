SELECT TWITTER_ID FROM customer WHERE ID = ${customerID?number?c}
