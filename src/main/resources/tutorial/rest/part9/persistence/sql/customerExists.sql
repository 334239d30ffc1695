SELECT COUNT(*) AS COUNT FROM customer WHERE id = '${customerID}'
